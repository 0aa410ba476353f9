/*
 * Declares TerminatorManager as an empty class with no members or behavior.
 */
package com.calrilia.android.hsp.migration.api

class TerminatorManager
