// Stand-in for the consent SDK, User Messaging Platform (not served here; see README): only what BillingAdActivity calls.
package com.google.android.ump;

public class FormError {
}
