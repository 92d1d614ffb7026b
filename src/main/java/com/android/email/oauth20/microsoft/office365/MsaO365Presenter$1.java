package com.android.email.oauth20.microsoft.office365;
