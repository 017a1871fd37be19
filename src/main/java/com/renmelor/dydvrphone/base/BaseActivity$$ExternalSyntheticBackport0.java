/*
 * Empty final class with no fields, methods or state.
 */
package com.renmelor.dydvrphone.base;

public final class BaseActivity$$ExternalSyntheticBackport0 {
}
