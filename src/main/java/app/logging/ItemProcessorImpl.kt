package app.logging

import org.slf4j.Logger
import java.util.Objects

class ItemProcessorImpl : ItemProcessor {
    val logger: Logger = LoggerCache.getLogger(ItemProcessorImpl::class.java)

    override fun mapCommands(commands: Iterable<FieldTypes>): Iterable<FieldTypes> = processAll2(commands)

    override fun processItem(item: FieldTypes): FieldTypes? {
        val logger = this.logger
        // The values are read for a log message that is never written.
        item.settingsKind.name
        Objects.toString(item.params)
        return item
    }
}
