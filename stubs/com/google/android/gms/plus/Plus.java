// Stand-in for com.google.android.gms.plus.Plus (Google Play services Google+ API): the API and
// scopes a GoogleApiClient asks for, and PeopleApi, which gives the signed-in person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final People PeopleApi = new People();

    private Plus() {
    }
}
