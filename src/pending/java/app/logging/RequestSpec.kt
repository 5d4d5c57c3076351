package app.logging

import text.TextBuilder

data class RequestSpec(
	val headers: List<ApiResponse>,
	val name: String,
	val values: Array<String>
) {
	override fun toString(): String =
		TextBuilder.finish(
			StringBuilder().apply {
				append(H.appendChars("", 
						(CharKeyProviderD.codeA xor 0x9c69979d.toInt()).toChar(), 
						(CharKeyProviderA.codeD xor 0xe746d24f.toInt()).toChar()))
				append(headers)
				append(H.appendChars("", 
						(CharKeyProviderB.codeC xor 0x7f185e94).toChar(), 
						(CharKeyProviderA.codeD xor 0xe746d24d.toInt()).toChar()))
				append(name)
				append(H.appendChars("", 
						(CharKeyProviderB.codeC xor 0x7f185e78).toChar(), 
						(CharKeyProviderA.codeD xor 0xe746d24a.toInt()).toChar()))
			}, values.contentToString(), ')')
}
