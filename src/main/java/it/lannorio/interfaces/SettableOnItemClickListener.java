/*
 * Implemented by whatever accepts the OnItemClickListener that row actions go to.
 */
package it.lannorio.interfaces;

public interface SettableOnItemClickListener {
    void setOnItemClickListener(OnItemClickListener onItemClickListener);
}
