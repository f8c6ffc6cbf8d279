/*
 * Extends AbstractFeature with a list of cells, changed through add and remove methods that return
 * Feature for chaining.
 */
package pcm

interface Feature : org.kevoree.modeling.api.KMFContainer, pcm.AbstractFeature {
     var cells: List<pcm.Cell>
     fun addCells(cells: pcm.Cell): Feature
     fun addAllCells(cells: List<pcm.Cell>): Feature
     fun removeCells(cells: pcm.Cell): Feature
     fun removeAllCells():Feature
     /**
      * Nullable result: a key may match no cell.
      */
     fun findCellsByID(key: String): pcm.Cell?


}
