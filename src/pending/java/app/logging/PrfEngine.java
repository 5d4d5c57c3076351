package app.logging;

public class PrfEngine extends PrfBase {

    public m9.b_2 engine = new m9.a_2(new c9.h_2());

    @Override
    public void updateBlock(byte[] data, short offset, short len) {
        byte[] copy = ArrayFactory.newArray(len, (byte) 1);
        ApduBytes.copy(data, offset, copy, (short) 0, len);
        m9.a_2 generator = (m9.a_2) this.engine;
        synchronized (generator) {
            // Mix the new material and the current seed into a fresh seed.
            if (copy != null && copy.length >= 1) {
                generator.a.update(copy, 0, copy.length);
            }
            byte[] seed = generator.b;
            generator.a.update(seed, 0, seed.length);
            generator.a.a(0, generator.b);
        }
    }

    @Override
    public void generateOutput(byte[] output, short offset, short len) throws CardException {
        int index = offset;
        m9.a_2 generator = (m9.a_2) this.engine;
        synchronized (generator) {
            generator.a();
            int end = len + index;
            int stateOffset = 0;
            while (index != end) {
                // Refresh the state once all of its bytes have been handed out.
                if (stateOffset == generator.a_5.length) {
                    generator.a();
                    stateOffset = 0;
                }
                output[index] = generator.a_5[stateOffset];
                index++;
                stateOffset++;
            }
        }
    }
}
