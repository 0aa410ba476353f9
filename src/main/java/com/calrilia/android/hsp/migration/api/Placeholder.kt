/*
 * Declares an empty public class that has no members and no behavior.
 */
package com.calrilia.android.hsp.migration.api

class Placeholder
