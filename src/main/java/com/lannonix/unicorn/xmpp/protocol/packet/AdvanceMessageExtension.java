/*
 * Builds the advance extension for a message: a single Rule collects the target resources and
 * extra key/value pairs, and toXML wraps the rule's XML in the advance element.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code <advance xmlns="urn:xmpp:rooyee:advance:message:v1"><rule><match-resource>res</match-resource>
 * <extra key="k">v</extra></rule></advance>}: extra key/values and the resources a message is meant for.
 */
public class AdvanceMessageExtension implements PacketExtension {
    /**
     * Starts with an empty rule, so toXML works even if setRule is never called.
     */
    private Rule rule = new Rule();

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    @Override
    public String getElementName() {
        return "advance";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:rooyee:advance:message:v1";
    }

    @Override
    public String toXML() {
        return "<advance xmlns=\"" + getNamespace() + "\">" + rule.toXML() + "</advance>";
    }

    public static class Rule {
        private final List<String> matchResources = new ArrayList<String>();
        /**
         * LinkedHashMap keeps extras in insertion order for the XML; a key added again keeps its
         * first position but takes the new value.
         */
        private final Map<String, String> extraMap = new LinkedHashMap<String, String>();

        public void addMatchResource(String resource) {
            matchResources.add(resource);
        }

        public List<String> getMatchResources() {
            return matchResources;
        }

        public void addExtra(Map<String, String> extra) {
            // Merges rather than replaces: earlier extras stay unless the new map has the same
            // key.
            extraMap.putAll(extra);
        }

        public Map<String, String> getExtraMap() {
            return extraMap;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<rule>");
            // Each resource becomes its own escaped match-resource element; duplicates are written
            // as given.
            for (String resource : matchResources) {
                buf.append("<match-resource>").append(StringUtils.escapeForXML(resource)).append("</match-resource>");
            }
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                buf.append("<extra key=\"").append(StringUtils.escapeForXML(entry.getKey())).append("\">")
                        .append(StringUtils.escapeForXML(entry.getValue())).append("</extra>");
            }
            return buf.append("</rule>").toString();
        }
    }
}
