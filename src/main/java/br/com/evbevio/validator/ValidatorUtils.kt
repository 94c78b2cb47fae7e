/*
 * String checks for sign-up fields that each return a Boolean, plus getTextWithOutMask, which
 * strips formatting characters. The phone, code and password checks look only at length, so every
 * character counts.
 */
package br.com.evbevio.validator

import java.util.regex.Pattern

fun String.isValidEmail() : Boolean = Pattern
    .compile("^[A-Za-z-0-9](.*)([@]{1})(.{1,})(\\.)(.{1,})")
    .matcher(this)
    .matches()

fun String.isValidName() : Boolean {
    return this.trim().contains(" ")
}

fun String.isValidCodeVerirication() : Boolean = this.length >= 6

fun String.isValidPhoneNumber() : Boolean = this.length == 15 || this.length == 14 || this.length == 13

fun String.getTextWithOutMask() : String {
    return this
        .replace("(","")
        .replace(")","")
        .replace("-","")
        .replace(".","")
        .replace("\\s".toRegex(), "")
        .trim()

}

// Checks the two CPF verification digits
fun String.isCPFValid() : Boolean {
    val cpfIsValid : Boolean

    if (ValidatorConstants.PATTERN_GENERIC.matcher(this).matches()) {

        val cpf = this.replace("-|\\.".toRegex(), "")

        if (ValidatorConstants.PATTERN_NUMBERS.matcher(cpf).matches()) {

            val digits = IntArray(11){0}
            for (i in 0..10) {
                digits[i] = Character.getNumericValue(cpf[i])
            }

            var sum = 0
            // The weights run from 100 down to 20, which is 10 down to 2 scaled by 10, so sum % 11
            // gives the check digit directly, with 10 mapped to 0. For 11144477735 the first pass
            // gives 1620 % 11 = 3, and the second pass, with weights 110 to 20, gives 2040 % 11 =
            // 5.
            var weight = 100
            for (i in 0 until 9) {
                sum += digits[i] * weight
                weight -= 10
            }
            val remainder = sum % 11
            if ((if (remainder == 10) 0 else remainder) == digits[9]) {
                sum = 0
                weight = 110
                for (i in 0 until 10) {
                    sum += digits[i] * weight
                    weight -= 10
                }
                val finalRemainder = sum % 11
                if ((if (finalRemainder == 10) 0 else finalRemainder) == digits[10]) {
                    cpfIsValid = true
                }else
                    cpfIsValid = false
            }else
                cpfIsValid = false
        }else
            cpfIsValid = false
    }else
        cpfIsValid = false

    return cpfIsValid
}

fun String.doPassowrodsMatch(confirmPassword : String?) : Boolean {
    return this == confirmPassword
}

fun String.isValidPassword() : Boolean {
    return this.length >= 5
}
