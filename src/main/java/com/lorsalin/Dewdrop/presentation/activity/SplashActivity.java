package com.lorsalin.Dewdrop.presentation.activity;

import app.privacy2.PrivacyPolicyScreen;

/**
 * Launch screen whose behaviour comes entirely from PrivacyPolicyScreen.
 */
public class SplashActivity extends PrivacyPolicyScreen {
}
