// Stand-in for the AWS Android SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider (Cognito
// can't be reached from here; the stand-in replaces the SDK): the identity pool and region the
// storage client is given. No credentials are fetched: the stand-in storage is local.
package com.amazonaws.auth

import android.content.Context
import com.amazonaws.regions.Regions

class CognitoCachingCredentialsProvider(
    val context: Context,
    val identityPoolId: String,
    val region: Regions
)
