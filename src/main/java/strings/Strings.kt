package strings

/** Left-pads the text with '0' to the given width; longer text stays as it is. */
fun String.toWidth(width: Int): String = padStart(width, '0')
