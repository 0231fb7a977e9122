package net.obdefen.myojiSengoku;

/**
 * 課金確認の情報を持つBean(ChargeActivityでリストの型としてのみ使われる)
 */
public class PaymentCheckBean {
}
