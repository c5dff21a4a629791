package com.sylania.temptraq;

import com.sylania.temptraq.core.Session;

/**
 * Provides the access to a single application profile
 * A profile contains a patch
 */
public interface ProfileProvider {

    // Provides the bound profile to the fragment
    public Session getProfile();
}
