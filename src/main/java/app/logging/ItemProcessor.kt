/*
 * Maps commands by passing each item through processItem and keeping only the non-null results, in
 * input order.
 */
package app.logging

interface ItemProcessor : CommandMapper {
    override fun mapCommands(commands: Iterable<FieldTypes>): Iterable<FieldTypes>

    /**
     * Returns a new list, so empty input gives an empty list.
     */
    fun processAll2(items: Iterable<FieldTypes>): MutableList<FieldTypes> {
        val list: ArrayList<FieldTypes> = ArrayList<FieldTypes>()
        for (entry in items) {
            val item = this.processItem(entry)
            if (item != null) {
                list.add(item)
            }
        }
        return list
    }

    fun processItem(item: FieldTypes): FieldTypes?
}
