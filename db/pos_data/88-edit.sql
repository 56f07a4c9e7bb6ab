-- pos_data: the code lists of 班報明細編輯 (EditTablePanel's pickers, StationSync/LookupTask: first column = the code picked). Re-runnable.
-- Also picked there: cd_data@8 / @9 / @1 (交易種類, 付款方式, 商品類別 of cd_data), product@<class> (product_id, name, price).
drop table if exists tran_mode, an_mark, customer, car_data, card_type, tax_type, void;
create table tran_mode (code varchar(2) primary key, name varchar(20) not null default '');
insert into tran_mode values ('01', '一般'), ('02', '自助');
create table an_mark (code varchar(10) primary key, name varchar(20) not null default '');
insert into an_mark values ('118', '客服修改'), ('119', '客訴');
create table customer (cust_id varchar(10) primary key, m_name varchar(20) not null default '');
insert into customer values ('C001', '大同貨運');
create table car_data (car_no varchar(20), cust_id varchar(10), unit_id varchar(10) not null default '', product_id varchar(10) not null default '',
  status varchar(1) not null default '1', date_time varchar(19) not null default '', primary key (cust_id, car_no));   -- the order of SystemSettings' spec
insert into car_data values ('ABC-1234', 'C001', '01', '113F1009', '1', '');
create table card_type (code varchar(10) primary key);
insert into card_type values ('車隊卡'), ('會員卡');
create table tax_type (code varchar(2) primary key, name varchar(10) not null default '');
insert into tax_type values ('TX', '應稅'), ('TZ', '零稅率'), ('FX', '免稅');
create table void (code integer primary key, name varchar(10) not null default '');
insert into void values (0, '正常'), (1, '作廢'), (2, '刪除');
insert into cd_data values ('1', '101', '油品', ''), ('1', '104', '商品', '') on conflict do nothing;
