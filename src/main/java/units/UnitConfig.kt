/*
 * An empty configuration class given to the builders. It has no fields.
 */
package units

class UnitConfig
