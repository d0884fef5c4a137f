// Stand-in for the AWS Android SDK's com.amazonaws.services.s3.AmazonS3Client (S3 can't be reached
// from here; the stand-in replaces the SDK): the storage client TransferUtility works through,
// holding the credentials it was made with. The stand-in storage is a local folder (see
// TransferUtility).
package com.amazonaws.services.s3

import com.amazonaws.auth.CognitoCachingCredentialsProvider

class AmazonS3Client(val credentialsProvider: CognitoCachingCredentialsProvider)
