package com.hihonor.emailcommon.calendar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Reads vCalendar 1.0 and iCalendar 2.0 text into components (VCALENDAR, VEVENT, VTIMEZONE...),
 * each with its properties and their parameters. Property values are kept as written (escapes
 * and encodings are left to the caller); folded lines are joined.
 */
public class VCalParser {
    /** The text is not a calendar, or its BEGIN and END lines do not match. */
    public static class FormatException extends Exception {
        private static final long serialVersionUID = 1L;

        public FormatException(String message) {
            super(message);
        }
    }

    /** A NAME=value parameter of a property. */
    public static class Parameter {
        public final String name;
        public final String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** One NAME;PARAM=..:value line. */
    public static class Property {
        private final String mName;
        private final String mValue;
        private final List<Parameter> mParameters;

        Property(String name, String value, List<Parameter> parameters) {
            mName = name;
            mValue = value;
            mParameters = parameters;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }

        /** The parameters with this name (ignoring case), in order; empty when none. */
        public List<Parameter> getParameters(String name) {
            List<Parameter> result = new ArrayList<Parameter>();
            for (Parameter parameter : mParameters) {
                if (parameter.name.equalsIgnoreCase(name)) {
                    result.add(parameter);
                }
            }
            return result;
        }
    }

    /** A BEGIN:NAME ... END:NAME block; nested blocks are components of their own. */
    public static class Component {
        private final String mName;
        private final List<Property> mProperties = new ArrayList<Property>();

        Component(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /** The first property with this name (ignoring case). */
        public Optional<Property> getProperty(String name) {
            for (Property property : mProperties) {
                if (property.getName().equalsIgnoreCase(name)) {
                    return Optional.of(property);
                }
            }
            return Optional.empty();
        }

        /** All properties with this name, in order; empty when none. */
        public List<Property> getProperties(String name) {
            List<Property> result = new ArrayList<Property>();
            for (Property property : mProperties) {
                if (property.getName().equalsIgnoreCase(name)) {
                    result.add(property);
                }
            }
            return result;
        }
    }

    private final List<Component> mComponents = new ArrayList<Component>();

    private VCalParser() {
    }

    /** Every component of the document in the order they begin, nested ones included. */
    public List<Component> getComponents() {
        return Collections.unmodifiableList(mComponents);
    }

    public static VCalParser parse(String text) throws FormatException {
        VCalParser result = new VCalParser();
        ArrayDeque<Component> open = new ArrayDeque<Component>();
        for (String line : unfold(text)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            Property property = parseLine(line);
            String name = property.getName().toUpperCase(Locale.ROOT);
            if ("BEGIN".equals(name)) {
                Component component = new Component(property.getValue().trim()
                        .toUpperCase(Locale.ROOT));
                result.mComponents.add(component);
                open.push(component);
            } else if ("END".equals(name)) {
                if (open.isEmpty() || !open.peek().getName()
                        .equalsIgnoreCase(property.getValue().trim())) {
                    throw new FormatException("Unexpected END:" + property.getValue());
                }
                open.pop();
            } else if (open.isEmpty()) {
                throw new FormatException("Property outside a component: " + property.getName());
            } else {
                open.peek().mProperties.add(property);
            }
        }
        if (result.mComponents.isEmpty() || !open.isEmpty()) {
            throw new FormatException("Not a complete calendar");
        }
        return result;
    }

    /**
     * Splits the text into logical lines: a line starting with a space or tab continues the one
     * before, and so does the line after a quoted-printable soft break ("=" at the end).
     */
    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<String>();
        StringBuilder current = null;
        for (String raw : text.split("\r\n|\r|\n", -1)) {
            if (current != null && !raw.isEmpty()
                    && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
                current.append(raw, 1, raw.length());
            } else if (current != null && current.length() > 0
                    && current.charAt(current.length() - 1) == '='
                    && current.toString().toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE")) {
                current.setLength(current.length() - 1);
                current.append(raw);
            } else {
                if (current != null) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(raw);
            }
        }
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }

    /** NAME;P1=v1;P2="v;2":value; a colon or semicolon inside quotes does not split. */
    private static Property parseLine(String line) throws FormatException {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        int valueStart = -1;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                part.append(c);
            } else if (!quoted && c == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else if (!quoted && c == ':') {
                parts.add(part.toString());
                valueStart = i + 1;
                break;
            } else {
                part.append(c);
            }
        }
        if (valueStart < 0 || parts.get(0).isEmpty()) {
            throw new FormatException("Malformed line: " + line);
        }
        List<Parameter> parameters = new ArrayList<Parameter>();
        for (int i = 1; i < parts.size(); i++) {
            String p = parts.get(i);
            int eq = p.indexOf('=');
            // vCalendar 1.0 allows a bare value, e.g. ";QUOTED-PRINTABLE", meaning ENCODING=...
            String paramName = eq < 0 ? "ENCODING" : p.substring(0, eq).trim();
            String paramValue = eq < 0 ? p.trim() : p.substring(eq + 1).trim();
            if (paramValue.length() >= 2 && paramValue.startsWith("\"")
                    && paramValue.endsWith("\"")) {
                paramValue = paramValue.substring(1, paramValue.length() - 1);
            }
            parameters.add(new Parameter(paramName, paramValue));
        }
        return new Property(parts.get(0).trim(), line.substring(valueStart), parameters);
    }
}
