package unnamed

open class KotlinReflectionStub : ReflectionBase()
