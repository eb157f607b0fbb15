// Stand-in for the icepick 3 runtime: a bundler of a custom type, as the generated $$Icepick classes list
// them (they list none here, so it needs no members).
package icepick;

public interface Bundler<T> {
}
