/*
 * Turns an organization vCard into display rows. Each field with a non-empty value becomes an item
 * carrying its title, value and weight, and is marked as a phone number (mobile and phone) or as
 * text. The rows are then sorted by ascending weight.
 */
package com.lannonix.unicorn.helper;

import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One row of an organization vCard. type 1 marks a phone number (a call icon), 0 any other field.
 */
public class OrganizationVCardListItem {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHONE = 1;

    public String title;
    public String value;
    public int type;
    /**
     * Used only for sorting; callers see title, value and type.
     */
    private int weight;

    /**
     * The card's fields below name and number that have a value, ordered by their weight.
     */
    public static ArrayList<OrganizationVCardListItem> toList(RyOrgVCard vCard) {
        ArrayList<OrganizationVCardListItem> list = new ArrayList<OrganizationVCardListItem>();
        if (vCard == null) {
            return list;
        }
        add(list, vCard.getMobile(), TYPE_PHONE);
        add(list, vCard.getPhone(), TYPE_PHONE);
        add(list, vCard.getSip(), TYPE_TEXT);
        add(list, vCard.getEmail(), TYPE_TEXT);
        add(list, vCard.getPosition(), TYPE_TEXT);
        add(list, vCard.getGroup(), TYPE_TEXT);
        add(list, vCard.getFullpath(), TYPE_TEXT);
        add(list, vCard.getOrganization(), TYPE_TEXT);
        add(list, vCard.getNote1(), TYPE_TEXT);
        add(list, vCard.getNote2(), TYPE_TEXT);
        // Collections.sort is stable, so equal weights keep insertion order. For example, mobile
        // weight 2, phone weight 2 and email weight 1 give email, mobile, phone.
        Collections.sort(list, new Comparator<OrganizationVCardListItem>() {
            @Override
            public int compare(OrganizationVCardListItem lhs, OrganizationVCardListItem rhs) {
                return lhs.weight - rhs.weight;
            }
        });
        return list;
    }

    private static void add(ArrayList<OrganizationVCardListItem> list, RyOrgVCard.Item item, int type) {
        // Null items and null or empty values are skipped, so a card with no filled fields gives
        // an empty list.
        if (item == null || item.getValue() == null || item.getValue().length() == 0) {
            return;
        }
        OrganizationVCardListItem listItem = new OrganizationVCardListItem();
        listItem.title = item.getTitle();
        listItem.value = item.getValue();
        listItem.weight = item.getWeight();
        listItem.type = type;
        list.add(listItem);
    }
}
