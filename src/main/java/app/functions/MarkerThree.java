/*
 * Declares an empty interface whose only effect is marking implementers as Kotlin Functions.
 */
package app.functions;

public interface MarkerThree extends kotlin.Function {}
