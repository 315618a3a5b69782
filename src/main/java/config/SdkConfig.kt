/*
 * An empty configuration class given to the processor builder. It holds no settings.
 */
package config

class SdkConfig
