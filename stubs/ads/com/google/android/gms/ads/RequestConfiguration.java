// Stand-in for the Google Mobile Ads SDK (not served by any registry here): settings for every ad request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration
{
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final int tagForChildDirectedTreatment;
    private final List<String> testDeviceIds;

    private RequestConfiguration(int tagForChildDirectedTreatment, List<String> testDeviceIds)
    {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.testDeviceIds = testDeviceIds;
    }

    public int getTagForChildDirectedTreatment()
    {
        return tagForChildDirectedTreatment;
    }

    public List<String> getTestDeviceIds()
    {
        return new ArrayList<>(testDeviceIds);
    }

    public Builder toBuilder()
    {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment).setTestDeviceIds(testDeviceIds);
    }

    public static class Builder
    {
        private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private List<String> testDeviceIds = new ArrayList<>();

        /**
         * Keeps any int, unlike the SDK, which ignores tags other than unspecified, false and
         * true.
         */
        public Builder setTagForChildDirectedTreatment(int tag)
        {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids)
        {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build()
        {
            return new RequestConfiguration(tagForChildDirectedTreatment, testDeviceIds);
        }
    }
}
