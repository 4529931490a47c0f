package com.garlavo.framework.application.data;

/**
 * The parser to parse {@link BuiltInConfiguration} from a configuration file. <br/>
 *
 */
public interface BuiltInConfigurationParser {

    /**
     * transform the configuration file to the {@link BuiltInConfiguration} instance
     *
     * @return the built in configuration instance
     * @throws com.garlavo.framework.application.data.BuiltInConfigurationParser.ConfigurationParseException throws if
     *                                                                                                       the
     *                                                                                                       parse
     *                                                                                                       process
     *                                                                                                       has error
     */
    BuiltInConfiguration parse() throws ConfigurationParseException;

    /**
     * This exception represented an error happened in {@link BuiltInConfigurationParser} <br/>
     *
     */
    public final class ConfigurationParseException extends RuntimeException {

        /**
         * Unchecked, unlike the dynamic parser's exception, so callers of parse() are not forced
         * to catch it.
         */
        private static final long serialVersionUID = -5233761200690962007L;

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
            // Wraps lower-level failures, such as a missing resource or an XML error, keeping them
            // as the cause.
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
