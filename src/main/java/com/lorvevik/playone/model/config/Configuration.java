/*
 * Gson model of the API's config answer, whose app_config object holds the trial and login
 * switches and a contact number. AppConfigData maps trial_enable and mandatory_login to primitive
 * booleans, which stay false when the keys are absent. trial_period and whatsapp_number are kept
 * as strings.
 */
package com.lorvevik.playone.model.config;

import com.google.gson.annotations.SerializedName;

public class Configuration {
    @SerializedName("app_config")
    private AppConfigData appConfig;

    public AppConfigData getAppConfig() {
        return appConfig;
    }

    public static class AppConfigData {
        @SerializedName("trial_enable")
        private boolean trialEnable;
        @SerializedName("trial_period")
        private String trialPeriod;
        @SerializedName("whatsapp_number")
        private String whatsappNumber;
        @SerializedName("mandatory_login")
        private boolean mandatoryLogin;

        public boolean getTrialEnable() {
            return trialEnable;
        }

        public String getTrialPeriod() {
            return trialPeriod;
        }

        public String getWhatsappNumber() {
            return whatsappNumber;
        }

        public boolean getMandatoryLogin() {
            return mandatoryLogin;
        }
    }
}
