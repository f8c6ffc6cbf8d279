/*
 * Declares a value that wraps one other value and sets it through a chaining method.
 */
package pcm

interface Partial : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var value: pcm.Value?
     fun withValue(ref: pcm.Value):Partial
}
