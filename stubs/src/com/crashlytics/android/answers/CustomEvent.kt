// Stand-in for Fabric Answers (com.crashlytics.android.answers), which no registry serves here.
package com.crashlytics.android.answers

/** A named event with attributes, logged by Answers.logCustom. */
class CustomEvent(val eventName: String) {

    private val attributes = LinkedHashMap<String, Any>()

    fun putCustomAttribute(key: String, value: String): CustomEvent {
        attributes[key] = value
        return this
    }

    fun putCustomAttribute(key: String, value: Number): CustomEvent {
        attributes[key] = value
        return this
    }

    override fun toString(): String = "$eventName $attributes"
}
