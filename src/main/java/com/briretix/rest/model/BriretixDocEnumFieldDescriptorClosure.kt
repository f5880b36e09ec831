package com.briretix.rest.model

// Maps an enum constant to its name.
internal object BriretixDocEnumFieldDescriptorClosure : (Enum<*>) -> CharSequence {
    override fun invoke(entry: Enum<*>): CharSequence {
        return entry.name
    }
}
