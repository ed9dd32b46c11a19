-- The reference rows that the code looks up and no job creates: the default page set, the terms of
-- service, the plan accounting users and the accounts of plan_investment, the market and in
-- accounts, the automation admin (automation.admin.user.email_address) and the adjustment types
-- that the code names. Loaded by Hibernate.init once the tables exist. The ids are fixed, so a
-- second load adds nothing.
INSERT IGNORE INTO page_sets (type, id, created_at, updated_at, name, uuid) VALUES
  ('PageSet', 'page-set-default', NOW(), NOW(), 'default', 'DEFAULT');

INSERT IGNORE INTO terms_of_services (id, created_at, revision, text) VALUES
  ('terms-of-service-1', NOW(), 1, 'Terms of service, revision 1');

INSERT IGNORE INTO accounting_users (type, id, created_at, updated_at, block_id, unique_name) VALUES
  ('AccountingUser', 'accounting-user-plan-fees', NOW(), NOW(), 0, 'plan_fees'),
  ('AccountingUser', 'accounting-user-plan-discounts', NOW(), NOW(), 0, 'plan_discounts'),
  ('AccountingUser', 'accounting-user-plan-investment', NOW(), NOW(), 0, 'plan_investment'),
  ('AccountingUser', 'accounting-user-plan-holding', NOW(), NOW(), 0, 'plan_holding');

INSERT IGNORE INTO trans_pod_accounts (type, id, created_at, updated_at, owner_id, owner_type) VALUES
  ('MarketAccount', 'market-account', NOW(), NOW(), NULL, NULL),
  ('InAccount', 'in-account', NOW(), NOW(), NULL, NULL),
  ('CashTransPodAccount', 'plan-investment-cash', NOW(), NOW(), 'accounting-user-plan-investment', 'AccountingUser'),
  ('DebtTransPodAccount', 'plan-investment-debt', NOW(), NOW(), 'accounting-user-plan-investment', 'AccountingUser'),
  ('WriteOffTransPodAccount', 'plan-investment-write-off', NOW(), NOW(), 'accounting-user-plan-investment', 'AccountingUser'),
  ('WriteOnTransPodAccount', 'plan-investment-write-on', NOW(), NOW(), 'accounting-user-plan-investment', 'AccountingUser');

INSERT IGNORE INTO system_users (type, id, created_at, updated_at, active, email_address, email_verified, full_name, super_admin) VALUES
  ('AdminUser', 'admin-user-automation', NOW(), NOW(), 1, 'automation@localhost', 0, 'Automation', 0);

INSERT IGNORE INTO adjustment_types (id, created_at, updated_at, customer_present, deprecated, description, name) VALUES
  ('adjustment-type-cs-bad-buy-price-to-cash', NOW(), NOW(), 1, 0, 'Bad buy price, paid to cash', 'CS_BAD_BUY_PRICE_TO_CASH'),
  ('adjustment-type-cs-reimburse-rejection', NOW(), NOW(), 1, 0, 'Reimbursement of an ACH rejection by the customer', 'CS_REIMBURSE_REJECTION_FROM_CUSTOMER'),
  ('adjustment-type-cs-stock-adj-long', NOW(), NOW(), 1, 0, 'Shares given to the customer', 'CS_STOCK_ADJ_LONG'),
  ('adjustment-type-fractional-dollars', NOW(), NOW(), 0, 0, 'Fractional dollars of a trade', 'FRACTIONAL_DOLLARS'),
  ('adjustment-type-cash-cover-pulled', NOW(), NOW(), 0, 0, 'Cash cover of pulled ACH funds', 'CASH_COVER_PULLED_ACH_FUNDS'),
  ('adjustment-type-cash-cover-early-pulled', NOW(), NOW(), 0, 0, 'Cash cover of ACH funds pulled early', 'CASH_COVER_EARLY_PULLED_ACH_FUNDS'),
  ('adjustment-type-cash-recover-early-pulled', NOW(), NOW(), 0, 0, 'Cash recovery of ACH funds pulled early', 'CASH_RECOVER_EARLY_PULLED_ACH_FUNDS');
