/*
 * Declares the factory contract for this model: a version string and one create method per model
 * type. The example builds every element through such a factory and only then links the elements
 * together with their chaining setters.
 */
package pcm.factory

import org.kevoree.modeling.api.KMFFactory

interface PcmFactory : KMFFactory {

	fun getVersion(): String

	fun createPCM(): pcm.PCM
	fun createProduct(): pcm.Product
	fun createAbstractFeature(): pcm.AbstractFeature
	fun createFeatureGroup(): pcm.FeatureGroup
	fun createCell(): pcm.Cell
	fun createFeature(): pcm.Feature
	fun createValue(): pcm.Value
	fun createIntegerValue(): pcm.IntegerValue
	fun createStringValue(): pcm.StringValue
	fun createRealValue(): pcm.RealValue
	fun createBooleanValue(): pcm.BooleanValue
	fun createMultiple(): pcm.Multiple
	fun createNotAvailable(): pcm.NotAvailable
	fun createConditional(): pcm.Conditional
	fun createPartial(): pcm.Partial
	fun createDateValue(): pcm.DateValue
	fun createVersion(): pcm.Version
	fun createDimension(): pcm.Dimension
	fun createNotApplicable(): pcm.NotApplicable
	fun createUnit(): pcm.Unit
}
