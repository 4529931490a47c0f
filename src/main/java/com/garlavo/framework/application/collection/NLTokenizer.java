package com.garlavo.framework.application.collection;

/**
 * This tokenizer is shared per thread, obtained through {@link #getInstance()}.
 */
public class NLTokenizer {

  /**
   * This is an index type constant, used for {@link #currentType}.
   */
  public static final int TYPE_INT = 0;

  /**
   * This is an key type constant, used for {@link #currentType}.
   */
  public static final int TYPE_STRING = 1;

  private static final int MODE_UNKNOWN = 0;

  private static final int MODE_NORMAL = 1;

  private static final int MODE_STRING = 2;

  private static final int MODE_SELECTOR = 3;

  /**
   * One tokenizer per thread, so callers on a thread must finish with one path before setting
   * another.
   */
  private static final ThreadLocal<NLTokenizer> THREAD_LOCAL = new ThreadLocal<NLTokenizer>() {

    @Override
    protected NLTokenizer initialValue() {
      NLTokenizer instance = new NLTokenizer();
      return instance;
    }

  };

  public static NLTokenizer getInstance() {
    return THREAD_LOCAL.get();
  }

  private int mPosition;

  private String mPath;

  private int mCurrentInt;

  private String mCurrentString;

  private NLTokenizer() {
  }

  /**
   * Reset current tokenizer, really just means set path to null.
   */
  public NLTokenizer reset() {
    return set(null);
  }

  /**
   * Trims the path and clears position and current token; a null path gives no tokens.
   */
  public NLTokenizer set(String aPath) {
    mPosition = 0;
    mPath = aPath == null ? null : aPath.trim();
    mCurrentInt = -1;
    mCurrentString = null;
    return this;
  }

  /**
   * @return true if there is more token, currentInt or currentString can give value. false if
   * nothing left.
   * @throws NLSyntaxException
   */
  public boolean next() throws NLSyntaxException {
    mCurrentInt = -1;
    mCurrentString = null;
    boolean r = true;
    switch (nextMode(false)) {
      case MODE_NORMAL:
        mCurrentString = nextNormal();
        break;
      case MODE_STRING:
        mCurrentString = nextString();
        break;
      case MODE_SELECTOR:
        nextSelector();
        break;
      default:
        r = false;
    }
    return r;
  }

  /**
   * Get type of current Token.
   *
   * @return {@link #TYPE_INT} or {@link #TYPE_STRING}.
   */
  public int currentType() {
    // A null string means the token is an index, so an index token reports TYPE_INT even before
    // next() is called.
    return mCurrentString == null ? TYPE_INT : TYPE_STRING;
  }

  /**
   * @return Current token if {@link #currentType()} returns {@link #TYPE_INT}.
   */
  public int currentInt() {
    return mCurrentInt;
  }

  /**
   * @return Current token if {@link #currentType()} returns {@link #TYPE_STRING}.
   */
  public String currentString() {
    return mCurrentString;
  }

  /**
   * Get next interest character in mPath, handle white-space internal.
   *
   * @return next interest character, if nothing left, '\0' will be returned.
   * @throws NLSyntaxException
   */
  private char nextCharacter() throws NLSyntaxException {
    char c, result = '\0';
    // Skips whitespace without consuming the found character; returns '\0' at the end.
    int end = mPath == null ? 0 : mPath.length();
    while (mPosition < end) {
      c = mPath.charAt(mPosition);
      if (!isSpace(c)) {
        result = c;
        break;
      }
      mPosition++;
    }
    return result;
  }

  /**
   * Decide which kind of token starts at the current position, consuming a separating dot.
   */
  private int nextMode(boolean aAfterDot) throws NLSyntaxException {
    boolean aboutStart = mPosition == 0;
    char c = nextCharacter();
    if (c == '\0') {
      return MODE_UNKNOWN;
    } else if (c == ']') {
      throw syntaxError(mPosition);
    } else if (c == '[') {
      // "a.[0]" is rejected: a bracket cannot follow a dot.
      if (aAfterDot) {
        throw syntaxError(mPosition);
      }
      return MODE_SELECTOR;
    } else if (aboutStart || aAfterDot) {
      switch (c) {
        case '\'':
          return MODE_STRING;
        case '.':
          throw syntaxError(mPosition);
        default:
          return MODE_NORMAL;
      }
    } else {
      if (c != '.') {
        throw syntaxError(mPosition);
      } else {
        int start = mPosition;
        mPosition++;
        int mode = nextMode(true);
        if (mode == MODE_UNKNOWN) {
          throw syntaxError(start);
        }
        return mode;
      }
    }
  }

  /**
   * Build current key.
   *
   * @return Token value.
   * @throws NLSyntaxException
   */
  private String nextNormal() throws NLSyntaxException {
    int start = mPosition;
    char c;
    int end = mPath == null ? 0 : mPath.length();
    while (mPosition < end) {
      // Stops at '.', '[' or whitespace; a quote or ']' inside a bare key is an error.
      c = mPath.charAt(mPosition);
      if (c == '\'' || c == ']') {
        throw syntaxError(mPosition);
      }
      if (c == '.' || c == '[' || isSpace(c)) {
        break;
      }
      mPosition++;
    }
    return build(start);
  }

  /**
   * Build current key.
   *
   * @return Token value.
   * @throws NLSyntaxException
   */
  private String nextString() throws NLSyntaxException {
    // Quoted keys have no escapes: the key ends at the next quote, and an empty key '' is an error
    // via build().
    int quoteStart = mPosition;
    mPosition++;
    int end = mPath == null ? 0 : mPath.length();
    int start;
    while (mPosition < end) {
      if (mPath.charAt(mPosition) == '\'') {
        start = quoteStart + 1;
        quoteStart = mPosition;
        String key = build(start);
        mPosition = quoteStart + 1;
        return key;
      }
      mPosition++;
    }
    throw syntaxError(quoteStart);
  }

  /**
   * Build current token, the result will be set to {@link #mCurrentInt} or {@link
   * #mCurrentString};
   *
   * @throws NLSyntaxException
   */
  private void nextSelector() throws NLSyntaxException {
    // Inside brackets a bare token must be an index and a quoted one a key, e.g. [2] or ['a b'];
    // whitespace may surround it before ']'.
    char c;
    int start = mPosition;
    mPosition++;
    int mode = nextMode(true);
    if (mode == MODE_NORMAL) {
      mCurrentInt = nextInt();
    } else if (mode == MODE_STRING) {
      mCurrentString = nextString();
    } else {
      throw syntaxError(start);
    }
    c = nextCharacter();
    if (c != ']') {
      throw syntaxError(start);
    }
    mPosition++;
  }

  /**
   * Build current token.
   *
   * @return Integer value of current token.
   * @throws NLSyntaxException if current token does not represent a non-negative index.
   */
  private int nextInt() throws NLSyntaxException {
    int start = mPosition;
    char c;
    int end = mPath == null ? 0 : mPath.length();
    while (mPosition < end) {
      c = mPath.charAt(mPosition);
      if (c == '\'' || c == '[') {
        throw syntaxError(mPosition);
      } else if (c == ']' || isSpace(c)) {
        String key = build(start);
        int index = -1;
        try {
          index = Integer.parseInt(key);
        } catch (NumberFormatException e) {
        }
        // Parse failures, negatives and overflow all end up here as an error, e.g. "[-1]" or
        // "[x]".
        if (index < 0) {
          throw syntaxError(start);
        }
        return index;
      }
      mPosition++;
    }
    throw syntaxError(start);
  }

  /**
   * Build token value from given start position.
   *
   * @param aStart Given start position.
   * @return Token value
   * @throws NLSyntaxException
   */
  private String build(int aStart) throws NLSyntaxException {
    // Rejects empty tokens.
    if (aStart >= mPosition) {
      throw syntaxError(mPosition);
    }
    return mPath.substring(aStart, mPosition);
  }

  private NLSyntaxException syntaxError(int aPosition) {
    return new NLSyntaxException(mPath, aPosition);
  }

  private static final boolean isSpace(char c) {
    switch (c) {
      case ' ':
      case '\t':
      case '\r':
      case '\n':
        return true;
    }
    return false;
  }

  public static class NLSyntaxException extends IllegalArgumentException {

    private static final long serialVersionUID = -8108848531414509029L;

    NLSyntaxException(String aPath, int aPosition) {
      super(generateMessage(aPath, aPosition));
    }

    /**
     * The position must be within the path; an error at the end of the path would itself throw
     * from charAt.
     */
    private static String generateMessage(String aPath, int aPosition) {
      char c = aPath.charAt(aPosition);
      String message =
          "Unexpected character '" + c + "', in \"" + aPath + "\", at #" + aPosition + '.';
      return message;
    }

  }

}
