package app.logging;

/** Runs a retried task's next step on the scheduler. */
public class NextStepRunner implements Runnable {
    private final NextStep nextStep;

    public NextStepRunner(NextStep nextStep) {
        this.nextStep = nextStep;
    }

    @Override
    public void run() {
        nextStep.proceed();
    }
}
