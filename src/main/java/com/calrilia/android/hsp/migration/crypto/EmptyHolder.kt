/*
 * Declares a class with no members, state or behaviour.
 */
package com.calrilia.android.hsp.migration.crypto

class EmptyHolder {

}
