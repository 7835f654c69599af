/*
 * Content-type function that gives null for every item it receives.
 */
package tachiyomi.webapp

val EntryDetailNullContentType: (Any?) -> Nothing? = { null }
