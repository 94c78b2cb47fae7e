package br.com.evbevio.validator

import java.util.regex.Pattern

object ValidatorConstants {

    /**
     * A CPF with or without its mask: "123.456.789-09" or "12345678909".
     */
    val PATTERN_GENERIC: Pattern = Pattern.compile("[0-9]{3}\\.?[0-9]{3}\\.?[0-9]{3}-?[0-9]{2}")

    /**
     * Exactly the 11 digits of an unmasked CPF.
     */
    val PATTERN_NUMBERS: Pattern = Pattern.compile("[0-9]{11}")
}
