/*
 * Plain stand-in for PayPal's billing service, where the payer approves a billing agreement or a card payment.
 * PayPal isn't here: every request answers not approved, unless a test's own call to approveNext says otherwise.
 */
package com.paypal.billing;

public final class PayPalBilling {

    /** PayPal's answer to an approved request. */
    public static final class Approval {
        /** The billing agreement id, or the payment id. */
        public final String id;
        public final String payerId;
        public final String rememberedCards;

        public Approval(String id, String payerId, String rememberedCards) {
            this.id = id;
            this.payerId = payerId;
            this.rememberedCards = rememberedCards;
        }
    }

    private static Approval next;
    private static String approvedId;

    private PayPalBilling() {
    }

    /** Only a test calls this: the next request is approved with this answer. */
    public static void approveNext(Approval approval) {
        next = approval;
    }

    /**
     * Asks the payer to approve, on behalf of the merchant credential or access token given. Returns null when not
     * approved.
     */
    public static Approval requestApproval(String credential, String payerEmail) {
        Approval approval = next;
        next = null;
        approvedId = approval == null ? null : approval.id;
        return approval;
    }

    /** Only the dispatch server stand-in calls this: whether the payer approved this payment last; asks once. */
    public static boolean takeApproved(String id) {
        boolean approved = id != null && id.equals(approvedId);
        approvedId = null;
        return approved;
    }
}
