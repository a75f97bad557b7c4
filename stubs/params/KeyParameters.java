// Stand-in for Tink's Parameters: what a key is made with.
package params;

/**
 * Declares nothing, unlike Tink's Parameters, which declares hasIdRequirement.
 */
public abstract class KeyParameters {
}
