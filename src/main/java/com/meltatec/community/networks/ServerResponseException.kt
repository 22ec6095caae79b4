package com.meltatec.community.networks

/** An error answer of the app's server; its message goes to the observer's onErrorMessage. */
class ServerResponseException(message: String?) : RuntimeException(message)
