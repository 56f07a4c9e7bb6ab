-- pos_data: the charge customers' settings that the table windows of customer open by name (SystemSettings specs):
-- 簽帳部門 cust_unit, 泵島折讓設定 credit_disc, 收款折讓設定 s_cust_disc, 收款模式設定 s_cust_mode, 里程點數設定 cust.
drop table if exists cust_unit, credit_disc, s_cust_disc, s_cust_mode, cust;
create table cust_unit (cust_id varchar(10), unit_id varchar(10), unit_name varchar(20) not null default '', gas_disc numeric(6,2) not null default 0,
  diesel_disc numeric(6,2) not null default 0, primary key (cust_id, unit_id));
insert into cust_unit values ('C001', '01', '運輸部', 1.5, 2);
create table credit_disc (cust_id varchar(10) primary key, gas_rate numeric(5,1) not null default 0, gas_disc numeric(5,1) not null default 0,
  diesel_rate numeric(5,1) not null default 0, diesel_disc numeric(5,1) not null default 0, keep_rate numeric(5,1) not null default 0, keep_disc numeric(5,1) not null default 0);
insert into credit_disc values ('C001', 0, 1.0, 0, 1.5, 0, 0);
create table s_cust_disc (cust_id varchar(10), start_month varchar(5), end_month varchar(5) not null default '', gas_disc numeric(6,2) not null default 0,
  diesel_disc numeric(6,2) not null default 0, urea_disc numeric(6,2) not null default 0, primary key (cust_id, start_month));
insert into s_cust_disc values ('C001', '11501', '11512', 0.8, 1.2, 0);
create table s_cust_mode (cust_id varchar(10) primary key, accept_type varchar(2) not null default '', title varchar(40) not null default '',
  staff varchar(20) not null default '', mark varchar(40) not null default '');
insert into s_cust_mode values ('C001', '01', '大同貨運股份有限公司', '林大同', '');
create table cust (cust_id varchar(10) primary key, need_km varchar(1) not null default 'N', gas_rate numeric(6,2) not null default 1, diesel_rate numeric(6,2) not null default 1);
insert into cust values ('C001', 'Y', 1, 1.5);
