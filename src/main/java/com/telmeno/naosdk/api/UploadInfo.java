package com.telmeno.naosdk.api;

/**
 * AWS data required to upload an object to an S3 bucket
 */
@SuppressWarnings("unused")
public final class UploadInfo {
    /**
     * key of the S3 object
     */
    public final String s3key;
    /**
     * access to the S3 bucket
     */
    public final String acl;
    /**
     * valid signature (AWS Credentials)
     */
    public final String signature;
    /**
     * valid policy (AWS Credentials)
     */
    public final String policy;
    /**
     * valid key for this bucket (AWS Credentials)
     */
    public final String awsKey;
    
    /**
     * Values are stored as given; nothing here checks that signature and policy belong to awsKey.
     */
    public UploadInfo(
            String s3key,
            String acl,
            String signature,
            String policy,
            String awsKey) {
        this.s3key = s3key;
        this.acl = acl;
        this.signature = signature;
        this.policy = policy;
        this.awsKey = awsKey;
    }
    
    /**
     * s3key names the object, while awsKey is the credential key, so the two are not
     * interchangeable.
     */
    public String getS3key() {
        return s3key;
    }
    
    public String getAcl() {
        return acl;
    }
    
    public String getSignature() {
        return signature;
    }
    
    public String getPolicy() {
        return policy;
    }
    
    public String getAwsKey() {
        return awsKey;
    }
    
    @Override
    public String toString() {
        return "UploadInfo{" +
                "s3key=" + s3key +
                ",acl=" + acl +
                ",signature=" + signature +
                ",policy=" + policy +
                ",awsKey=" + awsKey +
                "}";
    }
}
