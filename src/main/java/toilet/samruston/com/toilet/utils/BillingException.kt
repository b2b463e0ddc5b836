package toilet.samruston.com.toilet.utils

/** Exception that wraps the billing errors. */
class BillingException(message: String? = null) : Exception(message)
