-- inv_data: 油槍錶 (FetchAllTask): d_gun_acc, each nozzle's meter totals of a shift (前班/本班 金額累計值 and 數量累計值, 金額/數量補正值);
-- its 金額 (本班-前班+補正) is the nozzle's d_gun_shift.amt_real. d_gun_acc_bak: the copy LogUtil.backup makes before each change.
-- Sample rows: the shifts of 86-shift2.sql (two and three days ago, _1), islands 01 and 02.
drop table if exists d_gun_acc, d_gun_acc_bak;
create table d_gun_acc (shift varchar(9) not null, island varchar(2) not null, gun_no varchar(2) not null,
  amt_before integer not null default 0, amt_now integer not null default 0, qty_before numeric(12,3) not null default 0,
  qty_now numeric(12,3) not null default 0, amt_adj integer not null default 0, qty_adj numeric(12,3) not null default 0,
  primary key (shift, island, gun_no));
create table d_gun_acc_bak (like d_gun_acc);
insert into d_gun_acc
  select (extract(year from d)::int - 1911)::text || to_char(d, 'MMDD') || '_1', i, g, b, b + a, b / 25.0, (b + a) / 25.0, 0, 0
  from (select current_date - k as d from generate_series(2, 3) k) t,
       (values ('01', '01', 90000, 5000), ('01', '02', 60000, 0), ('02', '03', 30000, 3000)) v(i, g, b, a);
