package pcm.factory

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.ModelCloner
import org.kevoree.modeling.api.ModelPruner
import org.kevoree.modeling.api.compare.ModelCompare
import org.kevoree.modeling.api.json.JSONModelLoader
import org.kevoree.modeling.api.json.JSONModelSerializer
import org.kevoree.modeling.api.xmi.XMIModelLoader
import org.kevoree.modeling.api.xmi.XMIModelSerializer
import pcm.AbstractFeature
import pcm.BooleanValue
import pcm.Cell
import pcm.Conditional
import pcm.DateValue
import pcm.Dimension
import pcm.Feature
import pcm.FeatureGroup
import pcm.IntegerValue
import pcm.Multiple
import pcm.NotApplicable
import pcm.NotAvailable
import pcm.PCM
import pcm.Partial
import pcm.Product
import pcm.RealValue
import pcm.StringValue
import pcm.Unit
import pcm.Value
import pcm.Version
import pcm.container.KMFContainerImpl
import pcm.impl.AbstractFeatureImpl
import pcm.impl.BooleanValueImpl
import pcm.impl.CellImpl
import pcm.impl.ConditionalImpl
import pcm.impl.DateValueImpl
import pcm.impl.DimensionImpl
import pcm.impl.FeatureGroupImpl
import pcm.impl.FeatureImpl
import pcm.impl.IntegerValueImpl
import pcm.impl.MultipleImpl
import pcm.impl.NotApplicableImpl
import pcm.impl.NotAvailableImpl
import pcm.impl.PCMImpl
import pcm.impl.PartialImpl
import pcm.impl.ProductImpl
import pcm.impl.RealValueImpl
import pcm.impl.StringValueImpl
import pcm.impl.UnitImpl
import pcm.impl.ValueImpl
import pcm.impl.VersionImpl
import pcm.util.Constants

/**
 * Implements PcmFactory by handing out a new instance of the matching Impl class for each PCM
 * model type. The create method maps a metaclass name string onto one of those typed methods, and
 * root marks an existing element as the top of a model. The JSON and XMI tools, the comparer, the
 * cloner and the pruner are also built here.
 */
class DefaultPcmFactory : PcmFactory {

	/**
	 * Returns a fixed string and reads no model state.
	 */
	override fun getVersion(): String {
		return "0.5"
	}

	override fun lookup(path: String): KMFContainer? {
		return null
	}

	/**
	 * Each typed create method builds a fresh object on every call and never caches or shares
	 * instances, so callers own what they receive.
	 */
	override fun createPCM(): PCM {
		return PCMImpl()
	}
	override fun createProduct(): Product {
		return ProductImpl()
	}
	override fun createAbstractFeature(): AbstractFeature {
		return AbstractFeatureImpl()
	}
	override fun createFeatureGroup(): FeatureGroup {
		return FeatureGroupImpl()
	}
	override fun createCell(): Cell {
		return CellImpl()
	}
	override fun createFeature(): Feature {
		return FeatureImpl()
	}
	override fun createValue(): Value {
		return ValueImpl()
	}
	override fun createIntegerValue(): IntegerValue {
		return IntegerValueImpl()
	}
	override fun createStringValue(): StringValue {
		return StringValueImpl()
	}
	override fun createRealValue(): RealValue {
		return RealValueImpl()
	}
	override fun createBooleanValue(): BooleanValue {
		return BooleanValueImpl()
	}
	override fun createMultiple(): Multiple {
		return MultipleImpl()
	}
	override fun createNotAvailable(): NotAvailable {
		return NotAvailableImpl()
	}
	override fun createConditional(): Conditional {
		return ConditionalImpl()
	}
	override fun createPartial(): Partial {
		return PartialImpl()
	}
	override fun createDateValue(): DateValue {
		return DateValueImpl()
	}
	override fun createVersion(): Version {
		return VersionImpl()
	}
	override fun createDimension(): Dimension {
		return DimensionImpl()
	}
	override fun createNotApplicable(): NotApplicable {
		return NotApplicableImpl()
	}
	override fun createUnit(): Unit {
		return UnitImpl()
	}

	/**
	 * Matches the name against the Constants strings by equality and calls the typed method for
	 * that type, so a name equal to Constants.pcm_Cell yields a new CellImpl. Any name not listed,
	 * including a misspelled or differently cased one, returns null instead of throwing, so
	 * callers must check the result. A new model type needs both a typed method and a branch here.
	 */
	override fun create(metaClassName: String): KMFContainer? {
		return when(metaClassName){
			Constants.pcm_PCM->createPCM()
			Constants.pcm_Product->createProduct()
			Constants.pcm_AbstractFeature->createAbstractFeature()
			Constants.pcm_FeatureGroup->createFeatureGroup()
			Constants.pcm_Cell->createCell()
			Constants.pcm_Feature->createFeature()
			Constants.pcm_Value->createValue()
			Constants.pcm_IntegerValue->createIntegerValue()
			Constants.pcm_StringValue->createStringValue()
			Constants.pcm_RealValue->createRealValue()
			Constants.pcm_BooleanValue->createBooleanValue()
			Constants.pcm_Multiple->createMultiple()
			Constants.pcm_NotAvailable->createNotAvailable()
			Constants.pcm_Conditional->createConditional()
			Constants.pcm_Partial->createPartial()
			Constants.pcm_DateValue->createDateValue()
			Constants.pcm_Version->createVersion()
			Constants.pcm_Dimension->createDimension()
			Constants.pcm_NotApplicable->createNotApplicable()
			Constants.pcm_Unit->createUnit()
			else ->null
		}
	}

	override fun select(query: String): List<KMFContainer> {
		return ArrayList<KMFContainer>()
	}

	/**
	 * Flags the element as a root and sets its cached path to "/". The cast runs first, so an
	 * element that is not a KMFContainerImpl throws ClassCastException and nothing is changed.
	 */
	override fun root(elem: KMFContainer) {
		(elem as KMFContainerImpl).is_root = true
		elem.path_cache = "/"
	}

	/**
	 * Serializers are built with no factory argument, unlike the loaders below.
	 */
	override fun createJSONSerializer(): JSONModelSerializer {
		return JSONModelSerializer()
	}

	/**
	 * The loader is handed this factory as its constructor argument; the XMI loader, compare,
	 * cloner and pruner below are built the same way.
	 */
	override fun createJSONLoader(): JSONModelLoader {
		return JSONModelLoader(this)
	}

	override fun createXMISerializer(): XMIModelSerializer {
		return XMIModelSerializer()
	}

	override fun createXMILoader(): XMIModelLoader {
		return XMIModelLoader(this)
	}

	/**
	 * A new ModelCompare is returned on each call, so no state is shared between comparisons made
	 * through separate calls.
	 */
	override fun createModelCompare(): ModelCompare {
		return ModelCompare(this)
	}

	/**
	 * A new ModelCloner bound to this factory is returned on each call.
	 */
	override fun createModelCloner(): ModelCloner {
		return ModelCloner(this)
	}

	/**
	 * A new ModelPruner bound to this factory is returned on each call.
	 */
	override fun createModelPruner(): ModelPruner {
		return ModelPruner(this)
	}

}
