package com.garlavo.framework.application.data;

/**
 * This class is designed a parser of {@link DynamicConfiguration}, it can transform a configuration file to
 * {@link DynamicConfiguration} <br/>
 *
 */
@SuppressWarnings({"unused", "rawtypes"})
public interface DynamicConfigurationParser {

    /**
     * transform the configuration file to the {@link DynamicConfiguration} instance
     *
     * @return the dynamic configuration instance
     * @throws ConfigurationParseException throws if the parse process has error
     */
    DynamicConfiguration parse() throws ConfigurationParseException;

    /**
     * This exception represented an error happened in {@link DynamicConfigurationParser} <br/>
     *
     */
    public final class ConfigurationParseException extends Exception {

        /**
         * Checked, unlike the built-in parser's exception, so callers must handle a failed dynamic
         * parse.
         */
        private static final long serialVersionUID = -2214232423664464597L;

        /**
         * Constructor
         *
         * @param detailMessage
         */
        public ConfigurationParseException(String detailMessage) {
            super(detailMessage);
        }

        /**
         * Constructor
         *
         * @param throwable
         */
        public ConfigurationParseException(Throwable throwable) {
            super(throwable);
        }

        /**
         * Constructor
         *
         * @param detailMessage
         * @param throwable
         */
        public ConfigurationParseException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

    }
}
