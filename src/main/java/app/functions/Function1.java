/*
 * Single-argument function type taking P1 and returning R via invoke.
 */
package app.functions;

public interface Function1<P1, R> extends kotlin.Function<R> {
	public R invoke(P1 p1);

}
