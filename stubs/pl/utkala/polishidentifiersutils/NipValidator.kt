// Stand-in for PolishIdentifiersUtils' NIP validator: checks a Polish tax identification number (NIP).
package pl.utkala.polishidentifiersutils

/** A NIP is 10 digits (hyphens and spaces between them are allowed) whose last digit is the checksum. */
class NipValidator(private val nip: String) {

    val isValid: Boolean
        get() {
            val digits = nip.filterNot { it == '-' || it == ' ' }
            if (digits.length != 10 || !digits.all { it in '0'..'9' }) return false
            // A sum giving 10 never matches a single digit, so such numbers are never valid
            val sum = WEIGHTS.indices.sumOf { WEIGHTS[it] * (digits[it] - '0') }
            return sum % 11 == digits[9] - '0'
        }

    private companion object {
        val WEIGHTS = intArrayOf(6, 5, 7, 2, 3, 4, 5, 6, 7)
    }
}
