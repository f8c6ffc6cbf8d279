/*
 * Declares a value that holds another value and a condition, each set by chaining.
 */
package pcm

interface Conditional : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var value: pcm.Value?
     fun withValue(ref: pcm.Value):Conditional
     var condition: pcm.Value?
     fun withCondition(ref: pcm.Value):Conditional
}
