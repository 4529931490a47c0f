/*
 * Extracts key/value pairs from text into a map, using a regex built from a separator character
 * set and an assignment token. An optional source regex first narrows the text to its one capture
 * group. Each parse clears and refills one shared map, which parse returns and the getters read,
 * so the results last only until the next parse.
 */
package com.garlavo.common.parser;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttributesParser {
	
	private final Pattern sourcePattern;

	private final Pattern attributePattern;

	private final HashMap<String, String> attributes;

	public AttributesParser(String separator, String assignment) {
		this(separator, assignment, null);
	}

	public AttributesParser(String separator, String assignment, String sourceRegex) {
		sourcePattern = generatePattern(sourceRegex);
		attributePattern = generatePattern(separator, assignment);
		attributes = new HashMap<String, String>();
	}

	public synchronized HashMap<String, String> parse(String source) {
		attributes.clear();

		if (sourcePattern != null) {
			final Matcher matcher = sourcePattern.matcher(source);

			// The text is narrowed only when the whole source matches a pattern with exactly one
			// group; otherwise the whole source is scanned.
			if (matcher.matches() && matcher.groupCount() == 1) {
				source = matcher.group(1);
			}
		}

		final Matcher matcher = attributePattern.matcher(source);

		while (matcher.find()) {
			String key = matcher.group(1);

			// Group 1 is the quoted key and group 2 the unquoted one; each holds the whole text,
			// with backslash escapes kept as written.
			if (key == null) {
				key = matcher.group(2);

				if (key == null) {
					continue;
				}
			}

			String value = matcher.group(3);

			if (value == null) {
				value = matcher.group(4);
			}

			// Keys and values are trimmed; with separator ";" the text "a= ;b=2" gives a null
			// value for a, because its value is a single space.
			if (value != null) {
				value = value.trim();

				if (value.length() == 0) {
					value = null;
				}
			}

			attributes.put(key.trim(), value);
		}

		return attributes;
	}

	public String getAttribute(String attribute) {
		return attributes.get(attribute);
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	private Pattern generatePattern(String sourceRegex) {
		if (sourceRegex != null) {
			return Pattern.compile(sourceRegex);
		}

		return null;
	}

	private Pattern generatePattern(String separator, String assignment) {
		final StringBuffer stringBuffer = new StringBuffer(82);

		stringBuffer.append("(?:\"((?:\\\\.|[^\"\\\\])+)\"|((?:\\\\.|[^");
		// The separator goes inside a character class, so it must be valid there; the assignment
		// is inserted as raw regex.
		stringBuffer.append(separator);
		stringBuffer.append("\"\\\\])+))\\s*");
		stringBuffer.append(assignment);
		stringBuffer.append("\\s*(?:\"((?:\\\\.|[^\"\\\\])+)\"|((?:\\\\.|[^");
		stringBuffer.append(separator);
		stringBuffer.append("\"\\\\])+))");

		return Pattern.compile(stringBuffer.toString());
	}
}
