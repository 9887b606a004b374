/*
 * A plain label and value pair, filled from the custom fields of a profile answer.
 */
package com.wellaren.model;

/**
 * One label/value row of a statistics or profile card.
 */
public final class StatisticsItem {
    public String label;
    public String value;
}
