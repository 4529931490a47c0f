package com.garlavo.framework.application.data;

/**
 * This class is designed a parser of {@link DynamicMenu}, it can transform a menu file to {@link DynamicMenu}.
 *
 */
@SuppressWarnings({"unused", "rawtypes"})
public interface DynamicMenuParser {

    /**
     * Transform the menu file to the {@link DynamicMenu} instance.
     *
     * @return the root of menu instance
     * @throws MenuParseException throws if the parse process has error
     */
    DynamicMenu parse() throws MenuParseException;

    /**
     * This exception represented an error happened in {@link DynamicMenuParser}.
     *
     */
    public final class MenuParseException extends Exception {

        /**
         * Checked exception, so parse() callers must handle malformed menus.
         */
        private static final long serialVersionUID = -6708729710741312910L;

        /**
         * Constructor
         *
         * @param detailMessage
         */
        public MenuParseException(String detailMessage) {
            super(detailMessage);
        }

        /**
         * Constructor
         *
         * @param throwable
         */
        public MenuParseException(Throwable throwable) {
            super(throwable);
        }

        /**
         * Constructor
         *
         * @param detailMessage
         * @param throwable
         */
        public MenuParseException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
