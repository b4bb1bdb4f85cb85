/*
 * Wraps a Smack DataForm and gives access to its fields by variable name. Lookups scan the form's
 * fields in order. addField adds a variable only once. setAnswer clears and refills a field
 * through the private Field subclass, which exposes FormField's protected resetValues.
 * setFieldFormType marks the form with a hidden FORM_TYPE field, and getDataFormToSend returns the
 * same DataForm object this class changes.
 */
package com.lannonix.unicorn.xmpp.protocol.packet;

import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DataForm;

import java.util.Iterator;

/**
 * A jabber:x:data form (XEP-0004) told apart by its FORM_TYPE field. Wraps the DataForm it reads
 * from or builds.
 */
public class RooyeeBaseForm {
    public static final String FORM_TYPE = "FORM_TYPE";

    private final DataForm dataForm;

    public RooyeeBaseForm(String type) {
        this(new DataForm(type));
    }

    public RooyeeBaseForm(DataForm dataForm) {
        this.dataForm = dataForm;
    }

    public String getFieldFormType() {
        return getFieldValue(FORM_TYPE);
    }

    public void setFieldFormType(String formType) {
        // The hidden FORM_TYPE field is added only if absent, and setAnswer then puts the type in
        // as its value.
        addField(FORM_TYPE, FormField.TYPE_HIDDEN);
        setAnswer(FORM_TYPE, formType);
    }

    public void addField(String variable, String type) {
        // A second call with the same variable does nothing, even with a different type, so the
        // first type stays.
        if (getField(variable) == null) {
            FormField field = new Field(variable);
            field.setType(type);
            dataForm.addField(field);
        }
    }

    /** Sets the single value of a field, adding a text field when there is none yet. */
    public void setAnswer(String variable, String value) {
        FormField field = getField(variable);
        if (field == null) {
            addField(variable, FormField.TYPE_TEXT_SINGLE);
            field = getField(variable);
        }
        // Only fields created by addField are Field instances and get cleared. A field already
        // present in a DataForm passed to the constructor is a plain FormField, so its old values
        // stay, the new value is appended after them, and getFieldValue still returns the first,
        // old one.
        if (field instanceof Field) {
            ((Field) field).reset();
        }
        field.addValue(value);
    }

    /** First value of the field, or null. */
    public String getFieldValue(String variable) {
        FormField field = getField(variable);
        if (field != null) {
            Iterator<String> values = field.getValues();
            if (values.hasNext()) {
                // Only the first value is returned; any further values of a multi-value field are
                // ignored.
                return values.next();
            }
        }
        return null;
    }

    public DataForm getDataFormToSend() {
        return dataForm;
    }

    private FormField getField(String variable) {
        Iterator<FormField> fields = dataForm.getFields();
        while (fields.hasNext()) {
            FormField field = fields.next();
            // Calling equals on the argument means a null variable throws, while fields whose own
            // variable is null are simply skipped.
            if (variable.equals(field.getVariable())) {
                return field;
            }
        }
        return null;
    }

    private static class Field extends FormField {
        Field(String variable) {
            super(variable);
        }

        void reset() {
            resetValues();
        }
    }
}
