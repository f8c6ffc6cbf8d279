/*
 * Declares a kind of value that has no members of its own beyond those of Value.
 */
package pcm

interface NotApplicable : org.kevoree.modeling.api.KMFContainer, pcm.Value
