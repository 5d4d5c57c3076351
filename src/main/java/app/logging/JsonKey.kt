package app.logging

/** A key of a JSON record: its toString() names the field. */
interface JsonKey
