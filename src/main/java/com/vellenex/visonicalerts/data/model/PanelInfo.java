package com.vellenex.visonicalerts.data.model;

/**
 * GET 4.0/general_panel_info. model is the panel model name, e.g. "PowerMaster 30".
 */
public class PanelInfo {

    public String model;
}
