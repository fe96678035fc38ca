package tpn.gui;

/**
 * This class is used as an structure to store the runtime component
 * parameters
 */
class RuntimeComponentParameters {

    /**
     * Fields
     */
    public String id = "";
    /**
     * A fresh object keeps these empty values if the dialog is cancelled.
     */
    public String name = "";
}
